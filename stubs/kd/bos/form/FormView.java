/*
 * Stand-in for the platform's form view, in one plain implementation: its controls, page cache and
 * show parameter, the client actions queued on it, and the action result it sends. sendFormAction
 * moves another view's queued actions into this view's result.
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.AbstractGrid;

public class FormView implements IFormView {
    private final Map<String, AbstractGrid> controls = new HashMap<>();
    private final IPageCache pageCache = new PageCache();
    private final FormShowParameter formShowParameter = new FormShowParameter();
    private final List<Object> actions = new ArrayList<>();
    private List<Object> actionResult = new ArrayList<>();

    public record ClientAction(String methodName, Object[] args) {
    }

    public void addControl(String key, AbstractGrid control) {
        controls.put(key, control);
    }

    @Override
    public void executeClientCommand(String name, Object... args) {
        actions.add(new ClientAction(name, args));
    }

    @Override
    public AbstractGrid getControl(String key) {
        return controls.get(key);
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public void sendFormAction(IFormView view) {
        List<Object> queued = ((FormView) view).actions;
        actionResult = new ArrayList<>(queued);
        queued.clear();
    }

    @Override
    public List<Object> getActionResult() {
        return actionResult;
    }
}
