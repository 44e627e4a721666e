package bvn.moball01;

/**
 * Models a file id.
 */
public class FIleId extends YouTubeId 
{
	/**
	 * Adds nothing to YouTubeId and passes the id straight through.
	 */
	public FIleId(String pId) 
	{
		super(pId);
	}
}
