/*
 * A YouTubeId subtype that only passes its id string up to the parent.
 */
package bvn.moball01;

public class VideoId extends YouTubeId {

    public VideoId(String pId) {
        super(pId);
    }

}
