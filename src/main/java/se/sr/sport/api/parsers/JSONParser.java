package se.sr.sport.api.parsers;

import com.fentarel.api.parser.IParser;

/**
 * Base of the parsers that turn a JSON body into the app's models.
 */
public abstract class JSONParser<T> implements IParser<T, String> {

    @Override
    public abstract T parse(String json);
}
