/*
 * Lets an embedded AI conversation drive the bill list on a page: it sets, clears and inspects
 * that list's grid filters, and reads the list's field key map. The page view is always looked up
 * by pageId from the current session. Filter changes are first queued on that view as client
 * commands. sendCmd then gathers them through the root page's view and pushes them to the root
 * page. Filters are maps keyed by FIELD_NAME, FILTER_COMPARE and FILTER_VALUE, and isFilterEquals
 * compares one requested map with one stored map.
 */
package kd.bos.mservice.qingshared.ai;

import com.kingdee.bos.qing.util.CollectionUtils;
import com.kingdee.bos.qing.util.JsonUtil;
import com.kingdee.bos.qing.util.LogUtil;
import com.kingdee.bos.qing.util.StringUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.message.PushMessage;
import kd.bos.dataentity.message.PushMessageRange;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.AbstractGrid;
import kd.bos.list.BillList;
import kd.bos.list.ListCache;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.util.ReflectionUtils;
import kd.bos.servicehelper.pushMessage.PushServiceHelper;

public class EmbeddedAIAnalysisService {

    /**
     * Client command name; each call passes the list control key and a list of filter maps, and
     * clearing sends an empty list.
     */
    private static final String CMD_NAME = "setGridFilter";

    private static final String CTRL_NAME = "billlistap";

    /**
     * These keys are shared by requested filters and by the stored filters decoded from grid
     * state, where each key maps to a list.
     */
    public static final String FIELD_NAME = "FieldName";

    public static final String FILTER_VALUE = "Value";

    public static final String FILTER_COMPARE = "Compare";

    /**
     * Method invoked by reflection on ListCache, with access forced, in getFieldKeyMap.
     */
    private static final String GET_FIELD_KEY_MAP_METHOD = "getFieldKeyMap";

    /**
     * 设置发布到 AI 对话的清单的筛选器
     * @param pageId pageId
     * @param fieldFilters [["FieldName": "", "Compare":"", "Value":[]]]
     * @param clearFilter 是否先清空已有的筛选器
     */
    public void setListFilter(String pageId, List<Map<String, Object>> fieldFilters, boolean clearFilter) {
        IFormView formView = SessionManager.getCurrent().getView(pageId);
        // The clear command is queued before the new filters, so the client sees the empty list
        // first and then adds to a blank filter set.
        if (clearFilter) {
            formView.executeClientCommand(CMD_NAME, new Object[]{CTRL_NAME, Collections.emptyList()});
        }
        // Each filter is sent in its own command holding a one-element list, so three filters
        // yield three commands in the same order.
        for (Map<String, Object> fieldFilter : fieldFilters) {
            List<Map<String, Object>> cmdFieldFilters = new ArrayList<>(1);
            cmdFieldFilters.add(fieldFilter);
            formView.executeClientCommand(CMD_NAME, new Object[]{CTRL_NAME, cmdFieldFilters});
        }
        // The commands above are only queued on the view, and sendCmd is what delivers them; an
        // empty fieldFilters with clearFilter false still pushes an empty action result.
        this.sendCmd(formView);
    }

    public void clearListFilter(String pageId) {
        IFormView formView = SessionManager.getCurrent().getView(pageId);
        formView.executeClientCommand(CMD_NAME, new Object[]{CTRL_NAME, Collections.emptyList()});
        this.sendCmd(formView);
    }

    public boolean isListFilterExist(String pageId) {
        IFormView formView = SessionManager.getCurrent().getView(pageId);
        BillList ctrl = (BillList) formView.getControl(CTRL_NAME);
        AbstractGrid.GridState gridState = ctrl.getEntryState();
        String filter = gridState.getOldCondition();
        String itemFieldCondition = gridState.getItemFieldCondition();
        // Either a stored old condition or an item field condition counts as an existing filter.
        return StringUtils.isNotEmpty(filter) || StringUtils.isNotEmpty(itemFieldCondition);
    }

    /**
     * @param pageId pageId
     * @param filterInfos [["FieldName": "", "Compare":"", "Value":[]]]
     * @return 是否已经应用了指定的筛选器
     */
    public boolean isFilterApplied(String pageId, List<Map<String, Object>> filterInfos) {
        try {
            IFormView formView = SessionManager.getCurrent().getView(pageId);
            BillList ctrl = (BillList) formView.getControl(CTRL_NAME);
            AbstractGrid.GridState gridState = ctrl.getEntryState();
            String filterStr = gridState.getOldCondition();
            // Counts requested filters that match at least one stored filter; the inner break
            // makes each requested filter count once.
            int applyCount = 0;
            if(StringUtils.isNotEmpty(filterStr)){
                // The old condition is a Base64-serialized list of maps from key to value list.
                List<Map<String, List<Object>>> filters = (List<Map<String, List<Object>>>) SerializationUtils.deSerializeFromBase64(filterStr);
                for (Map<String, Object> applyFilter : filterInfos) {
                    for (Map<String, List<Object>> oneFilterInfo : filters) {
                        if(isFilterEquals(oneFilterInfo, applyFilter)){
                            applyCount ++;
                            break;
                        }
                    }
                }
            }
            // Example: two requested filters, stored filters A, B and C, with A matching one of
            // them and C the other, gives applyCount 2 and so true. With no stored condition and
            // an empty request, the result is 0 == 0, which is also true.
            return applyCount == filterInfos.size();
        } catch (Exception e) {
            LogUtil.error(e);
        }
        return false;
    }

    public Map<String, String> getFieldKeyMap(String pageId){
        Map<String, String> fieldKeyMap = new HashMap<>();
        try{
            IFormView formView = SessionManager.getCurrent().getView(pageId);
            IPageCache pageCache = formView.getPageCache();
            ListCache listCache = new ListCache(pageCache, CTRL_NAME);
            // getDeclaredMethod searches only the runtime class's own methods, so the method must
            // be declared directly on it.
            Method method = listCache.getClass().getDeclaredMethod(GET_FIELD_KEY_MAP_METHOD);
            ReflectionUtils.makeAccessible(method);
            return (Map<String, String>) method.invoke(listCache);
        } catch (Throwable e) {
            LogUtil.error(e);
        }
        return fieldKeyMap;
    }

    private void sendCmd(IFormView formView){
        // The root page's view gathers the actions queued on formView, and the JSON-encoded result
        // is pushed to the root page.
        String rootPageId = formView.getFormShowParameter().getRootPageId();
        IFormView rootFormView = SessionManager.getCurrent().getView(rootPageId);
        rootFormView.sendFormAction(formView);
        List<Object> objectList = rootFormView.getActionResult();
        PushMessage message = new PushMessage(PushMessageRange.RootPage, rootPageId, JsonUtil.encodeToString(objectList));
        PushServiceHelper.push(message);
    }

    private boolean isFilterEquals(Map<String, List<Object>> existFilter, Map<String, Object> applyFilter) {
        List<Object> names = existFilter.get(FIELD_NAME);
        // Only the first element of the stored name list is compared, and a missing or empty name
        // on either side means no match.
        if(applyFilter.get(FIELD_NAME)== null || CollectionUtils.isEmpty(names)){
            return false;
        }
        if(!applyFilter.get(FIELD_NAME).equals(names.get(0))){
            return false;
        }

        List<Object> compares = existFilter.get(FILTER_COMPARE);
        if(CollectionUtils.isEmpty(compares)){
            return false;
        }
        // The requested Compare must be a CompareTypeEnum; its id is compared with the first
        // stored compare element.
        CompareTypeEnum compareTypeEnum = (CompareTypeEnum) applyFilter.get(FILTER_COMPARE);
        if(!compareTypeEnum.getId().equals(compares.get(0))){
            return false;
        }

        List<String> values = (List<String>) applyFilter.get(FILTER_VALUE);
        List<Object> existValues = existFilter.get(FILTER_VALUE);
        // Values are checked only when both lists are non-empty, otherwise name and compare alone
        // decide. Requested ["A","B"] matches stored ["B","A"], but not stored ["A"], because the
        // sizes differ.
        if(CollectionUtils.isNotEmpty(values) && CollectionUtils.isNotEmpty(existValues)){
            if(values.size() != existValues.size()){
                return false;
            }
            for (String value : values) {
                if(!existValues.contains(value)){
                    return false;
                }
            }
        }

        return true;
    }
}
