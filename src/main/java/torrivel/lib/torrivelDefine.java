package torrivel.lib;

/**
 * Marker interface of torrivelRecordSet; it declares nothing.
 */
public interface torrivelDefine
{
}
