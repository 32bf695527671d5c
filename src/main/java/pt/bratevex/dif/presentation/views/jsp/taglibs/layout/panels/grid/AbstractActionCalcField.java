package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import java.util.List;

import pt.bratevex.utils.config.ConfigurationException;

/**
 * A grid column of action links: the first visible ones joined by " | ", the others in a "more" block.
 */
public abstract class AbstractActionCalcField extends AbstractCalcField {

    protected abstract List<String> getActions(Object record) throws ConfigurationException;

    /**
     * @return how many of the record's actions show at once
     */
    public int getTotalVisibleActions(Object record) {
        return Integer.MAX_VALUE;
    }

    @Override
    public String getOrderByField() {
        return null;
    }

    @Override
    public String getValue(Object record, String calcFieldID) throws ConfigurationException {
        List<String> actions = getActions(record);
        int visible = Math.min(actions.size(), getTotalVisibleActions(record));
        String value = String.join(" | ", actions.subList(0, visible));
        if (visible < actions.size()) {
            value += " <span class=\"moreActions\">" + String.join(" | ", actions.subList(visible, actions.size())) + "</span>";
        }
        return value;
    }
}
