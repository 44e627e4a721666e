package bvn.moball01;

/**
 * Base of VideoId, PlaylistId and FIleId: holds the id string as given.
 */
public class YouTubeId {

	protected String mId;

	public YouTubeId(String pId) {
		mId = pId;
	}
}
