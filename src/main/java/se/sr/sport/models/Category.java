package se.sr.sport.models;

import java.io.Serializable;

/**
 * A program category, kept with the Program it belongs to.
 */
public class Category implements Serializable
{
    private final int _id;
    private final String _name;

    public Category(int id, String name)
    {
        _id = id;
        _name = name;
    }

    public int getId()
    {
        return _id;
    }
}
