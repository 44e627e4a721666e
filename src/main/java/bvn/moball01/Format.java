package bvn.moball01;

/**
 * Represents a format, identified by a numeric id.
 */
public class Format 
{
	protected int mId;
	
	// The id is the part of the format string before the first "/".
	public Format (String pFormatString)
	{
		// For example, "18/640x360" gives 18. A string with no "/" is parsed whole, and a
		// non-numeric part throws NumberFormatException.
		mId = Integer.parseInt(pFormatString.split("/")[0]);
	}
	
	public Format (int pId)
	{
		mId = pId;
	}
	
	public int getId()
	{
		return mId;
	}

	@Override
	public boolean equals(Object pObject) 
    {
        if(!(pObject instanceof Format))
        	return false;
        return ((Format)pObject).mId == mId;
    }
}
