/*
 * Checks how the embedded AI service drives a bill list's grid filters. Each test registers a list
 * page "list" whose root page is "root", with a grid under "billlistap" and a field-key map in its
 * page cache. PushServiceHelper is mocked statically, so setting or clearing filters records one
 * push message that is decoded and compared with expected setGridFilter commands. Reading filters
 * goes the other way: the grid's entry state holds conditions as a Base64-serialized list of
 * per-filter maps, written the way the client posts them back. The static mock is opened before
 * and closed after each test, because only one may be active on a thread.
 */
package kd.bos.mservice.qingshared.ai;

import static kd.bos.mservice.qingshared.ai.EmbeddedAIAnalysisService.FIELD_NAME;
import static kd.bos.mservice.qingshared.ai.EmbeddedAIAnalysisService.FILTER_COMPARE;
import static kd.bos.mservice.qingshared.ai.EmbeddedAIAnalysisService.FILTER_VALUE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mockStatic;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.message.PushMessage;
import kd.bos.dataentity.message.PushMessageRange;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.form.FormView;
import kd.bos.list.BillList;
import kd.bos.list.ListCache;
import kd.bos.mvc.SessionManager;
import kd.bos.servicehelper.pushMessage.PushServiceHelper;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;

class EmbeddedAIAnalysisServiceTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own service and an empty
     * grid.
     */
    private final EmbeddedAIAnalysisService service = new EmbeddedAIAnalysisService();
    private final BillList billList = new BillList();
    private MockedStatic<PushServiceHelper> push;

    @BeforeEach
    void openThePage() {
        FormView listView = new FormView();
        listView.addControl("billlistap", billList);
        // Pushes must target "root", which pushed() asserts, so the root page is registered under
        // the same id.
        listView.getFormShowParameter().setRootPageId("root");
        new ListCache(listView.getPageCache(), "billlistap").setFieldKeyMap(new HashMap<>(Map.of("billno", "单据编号")));
        SessionManager.getCurrent().addView("root", new FormView());
        SessionManager.getCurrent().addView("list", listView);
        // Replaces the helper's static methods so push calls are recorded instead of sent.
        push = mockStatic(PushServiceHelper.class);
    }

    @AfterEach
    void closePush() {
        // Without closing, the next test's mockStatic on the same thread would fail because a
        // static mock is still registered.
        push.close();
    }

    /**
     * A requested filter as the service takes it: the field name as a string, the compare as a
     * CompareTypeEnum and the values as a list.
     */
    private static Map<String, Object> filter(String field, CompareTypeEnum compare, String... values) {
        return Map.of(FIELD_NAME, field, FILTER_COMPARE, compare, FILTER_VALUE, List.of(values));
    }

    /**
     * The decoded form of one pushed command; with no filters it is the clear command, an empty
     * filter list for the grid.
     */
    private static Map<String, Object> command(Map<?, ?>... filters) {
        return Map.of("methodName", "setGridFilter", "args", List.of("billlistap", List.of(filters)));
    }

    /**
     * verify expects exactly one push since the last clearInvocations, so each call checks that
     * the action under test sent one message.
     */
    private List<?> pushed() {
        ArgumentCaptor<PushMessage> message = ArgumentCaptor.forClass(PushMessage.class);
        push.verify(() -> PushServiceHelper.push(message.capture()));
        push.clearInvocations();
        assertEquals(PushMessageRange.RootPage, message.getValue().range());
        assertEquals("root", message.getValue().target());
        // Gson decodes the content into lists and maps, which compare equal to the List.of and
        // Map.of expectations because list and map equality goes by content.
        return new Gson().fromJson(message.getValue().content(), List.class);
    }

    /**
     * Mirrors the client's post-back: each stored filter holds three lists, with the field name in
     * a one-element list, the compare as its enum id string and a copy of the values.
     */
    private void storeCondition(Map<?, ?>... filters) {
        List<Map<String, List<Object>>> stored = new ArrayList<>();
        for (Map<?, ?> filter : filters) {
            stored.add(new HashMap<>(Map.of(FIELD_NAME, List.of(filter.get(FIELD_NAME)),
                    FILTER_COMPARE, List.of(((CompareTypeEnum) filter.get(FILTER_COMPARE)).getId()),
                    FILTER_VALUE, new ArrayList<Object>((List<?>) filter.get(FILTER_VALUE)))));
        }
        billList.getEntryState().setOldCondition(SerializationUtils.serializeToBase64(stored));
    }

    @Test
    void setListFilterClearsThenSendsEachFilterAloneToTheRootPage() {
        service.setListFilter("list", List.of(filter("billno", CompareTypeEnum.LIKE, "SO-"),
                filter("amount", CompareTypeEnum.GREATER, "1000")), true);
        // One message holds three commands: the clear, then billno and amount each alone; the
        // compare travels as the enum name, such as "LIKE".
        assertEquals(List.of(command(), command(Map.of("FieldName", "billno", "Compare", "LIKE", "Value", List.of("SO-"))),
                command(Map.of("FieldName", "amount", "Compare", "GREATER", "Value", List.of("1000")))), pushed());

        service.setListFilter("list", List.of(), false);
        // Without the clear flag and with no filters, a message still goes out, holding an empty
        // command list.
        assertEquals(List.of(), pushed());
        service.clearListFilter("list");
        assertEquals(List.of(command()), pushed());
    }

    @Test
    void aFilterExistsWithAnOldOrAnItemFieldCondition() {
        assertFalse(service.isListFilterExist("list"));
        billList.getEntryState().setItemFieldCondition("billno");
        assertTrue(service.isListFilterExist("list"));
        // The item field condition is reset so the next true can come only from the stored old
        // condition.
        billList.getEntryState().setItemFieldCondition(null);
        storeCondition(filter("billno", CompareTypeEnum.LIKE, "SO-"));
        assertTrue(service.isListFilterExist("list"));
    }

    @Test
    void filtersAreAppliedWhenEveryRequestedOneMatchesAStoredOne() {
        // An empty request holds no unmatched filter, so it reports true even with nothing stored.
        assertTrue(service.isFilterApplied("list", List.of()));
        assertFalse(service.isFilterApplied("list", List.of(filter("billno", CompareTypeEnum.LIKE))));

        storeCondition(filter("billno", CompareTypeEnum.IN, "A", "B"), filter("amount", CompareTypeEnum.GREATER));
        // Order of values is ignored: stored IN "A","B" matches requested "B","A", and the stored
        // amount GREATER with no values matches a request giving "5".
        assertTrue(service.isFilterApplied("list", List.of(filter("billno", CompareTypeEnum.IN, "B", "A"),
                filter("amount", CompareTypeEnum.GREATER, "5"))));
        // Matching a subset of stored values is not enough, nor is a different value, a different
        // compare or a field that was never stored.
        assertFalse(service.isFilterApplied("list", List.of(filter("billno", CompareTypeEnum.IN, "A"))));
        assertFalse(service.isFilterApplied("list", List.of(filter("billno", CompareTypeEnum.IN, "A", "C"))));
        assertFalse(service.isFilterApplied("list", List.of(filter("billno", CompareTypeEnum.EQUAL, "A", "B"))));
        assertFalse(service.isFilterApplied("list", List.of(filter("price", CompareTypeEnum.GREATER))));

        // two stored filters match the first request; the second is not stored
        storeCondition(filter("billno", CompareTypeEnum.IN, "A"), filter("billno", CompareTypeEnum.IN));
        assertFalse(service.isFilterApplied("list", List.of(filter("billno", CompareTypeEnum.IN, "A"),
                filter("price", CompareTypeEnum.GREATER))));
        // a compare given by name cannot be checked, so it is not reported as applied
        assertFalse(service.isFilterApplied("list", List.of(Map.of(FIELD_NAME, "billno", FILTER_COMPARE, "IN"))));
    }

    @Test
    void fieldKeyMapComesFromThePageCache() {
        assertEquals(Map.of("billno", "单据编号"), service.getFieldKeyMap("list"));
        // A page id that is not registered yields an empty map.
        assertEquals(Map.of(), service.getFieldKeyMap("closed page"));
    }
}
