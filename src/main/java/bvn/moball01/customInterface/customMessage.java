package bvn.moball01.customInterface;

/**
 * Callback that passes a position and the row count back to the implementer.
 */
public interface customMessage {
    public void returnPosition(int position, int totalRow);
}
