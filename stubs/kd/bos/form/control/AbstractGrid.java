/*
 * Stand-in for the platform's grid control, with the filter state the client posts back.
 */
package kd.bos.form.control;

public class AbstractGrid {
    private final GridState entryState = new GridState();

    public GridState getEntryState() {
        return entryState;
    }

    public static class GridState {
        private String oldCondition;
        private String itemFieldCondition;

        public String getOldCondition() {
            return oldCondition;
        }

        public void setOldCondition(String oldCondition) {
            this.oldCondition = oldCondition;
        }

        public String getItemFieldCondition() {
            return itemFieldCondition;
        }

        public void setItemFieldCondition(String itemFieldCondition) {
            this.itemFieldCondition = itemFieldCondition;
        }
    }
}
