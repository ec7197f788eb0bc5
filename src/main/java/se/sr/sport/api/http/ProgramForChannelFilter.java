/*
 * Keeps the programs whose channel id, parsed from its String form, equals the id given at
 * construction, preserving input order.
 */
package se.sr.sport.api.http;

import com.fentarel.function.IModify;

import java.util.ArrayList;
import java.util.List;

import se.sr.sport.models.Program;

public class ProgramForChannelFilter implements IModify<List<Program>> {

    private final int _channelId;

    public ProgramForChannelFilter(int channelId) {

        _channelId = channelId;
    }

    @Override
    public List<Program> modify(List<Program> programs) {

        List<Program> result = new ArrayList<Program>();

        for (Program program : programs) {
            // A null or non-numeric channel id makes parseInt throw NumberFormatException, which
            // ends the whole filter.
            if (Integer.parseInt(program.getChannelId()) == _channelId) {
                result.add(program);
            }
        }

        return result;
    }
}
