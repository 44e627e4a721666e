/*
 * A YouTubeId subtype that only passes its id string up to the parent.
 */
package bvn.moball01;

public class PlaylistId extends YouTubeId {

    public PlaylistId(String pId) {
        super(pId);

    }

}
