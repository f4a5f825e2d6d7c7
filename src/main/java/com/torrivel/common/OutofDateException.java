/*
 * Checked exception that carries only a message and no fields.
 */
package com.torrivel.common;

public class OutofDateException extends Exception
{
    public OutofDateException(String message)
    {
        super(message);
    }
}
