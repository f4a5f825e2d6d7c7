/*
 * Checked exception that carries only a message and no fields.
 */
package com.torrivel.common;

public class InvalidSerialException extends Exception
{
    public InvalidSerialException(String message)
    {
        super(message);
    }
}
