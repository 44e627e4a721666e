package bvn.moball01.customInterface;

/**
 * Callback that passes a position and the current tab back to the implementer.
 */
public interface customMessage {
    public void returnPosition(int position, int current_tab);
}
