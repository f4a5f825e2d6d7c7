/*
 * Checked exception that carries only a message and no fields.
 */
package com.torrivel.common;

public class SerialCheckFailedException extends Exception
{
    public SerialCheckFailedException(String message)
    {
        super(message);
    }
}
