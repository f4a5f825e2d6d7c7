/*
 * A checked exception that only passes its message to Exception.
 */
package torrivel.exception;

public class torrivelRecordSetException extends Exception
{
	public torrivelRecordSetException(String message)
	{
		super(message);
	}
}
