/*
 * Keeps only the channels whose type matches the one given at construction and returns them sorted
 * by Channel's natural ordering, as a list modifier.
 */
package se.sr.sport.api.http;

import com.fentarel.function.IModify;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.sr.sport.models.Channel;

public class ChannelTypeFilter implements IModify<List<Channel>> {

    private final Channel.ChannelType _type;

    public ChannelTypeFilter(Channel.ChannelType type) {

        _type = type;
    }

    @Override
    public List<Channel> modify(List<Channel> channels) {
        List<Channel> result = new ArrayList<Channel>();

        for (Channel channel : channels) {
            if (channel.getType() == _type) {
                result.add(channel);
            }
        }
        // Only the new list is sorted; the input list's order is left unchanged.
        Collections.sort(result);

        return result;
    }
}
