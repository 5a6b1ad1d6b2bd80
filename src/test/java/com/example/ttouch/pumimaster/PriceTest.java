package com.example.ttouch.pumimaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.ttouch.pumimaster.ui.ComfirmMoneyActivity;
import com.example.ttouch.pumimaster.ui.SumPriceActivity;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;

public class PriceTest extends AppTestBase {
    /** The price calculation of the order, opened from its detail, with its first tabs loaded. */
    static Activity sumPrice(String orderId) {
        Activity detail = detail(orderId);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_sum).getVisibility());
        click(detail, R.id.btn_sum);
        Activity sum = next();
        await(() -> grid(sum).getAdapter().getCount() > 0);
        return sum;
    }

    static List<String> tabs(Activity sum, int group) {
        return texts(sum.findViewById(group));
    }

    static GridView grid(Activity sum) {
        return sum.findViewById(R.id.gv_product);
    }

    static void tap(Activity sum, int position) {
        GridView grid = grid(sum);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    static View row(Activity confirm, int index) {
        return row((ListView) confirm.findViewById(R.id.lv_comfirm_money), index);
    }

    @Test
    public void priceCalculationShowsBothTabLevelsAndTheChosenTypesProducts() {
        logIn("13800138000", "123456");
        Activity sum = sumPrice("1");
        assertEquals(List.of("家居清洗", "皮具护理"), tabs(sum, R.id.rg_tab_1));
        assertEquals(List.of("沙发清洗", "窗帘清洗"), tabs(sum, R.id.rg_tab_2));
        assertEquals(2, grid(sum).getAdapter().getCount());
        assertEquals("80.00", text(grid(sum).getAdapter().getView(0, null, grid(sum)), R.id.tv_price));

        tap(sum, 0);
        assertEquals("true", ((HashMap<?, ?>) grid(sum).getAdapter().getItem(0)).get("isCheck"));
        assertTrue(SumPriceActivity.selProduct.containsKey("101"));
        tap(sum, 0);
        assertTrue(SumPriceActivity.selProduct.isEmpty());

        ((RadioGroup) sum.findViewById(R.id.rg_tab_2)).getChildAt(1).performClick();
        await(() -> grid(sum).getAdapter().getCount() == 1);
        ((RadioGroup) sum.findViewById(R.id.rg_tab_1)).getChildAt(1).performClick();
        await(() -> tabs(sum, R.id.rg_tab_2).equals(List.of("皮鞋护理", "皮包护理")));
        await(() -> text(grid(sum).getAdapter().getView(0, null, grid(sum)), R.id.tv_name).equals("皮鞋"));
        ((RadioGroup) sum.findViewById(R.id.rg_tab_2)).getChildAt(1).performClick();
        awaitToast("该类型暂无项目");
        assertEquals(0, grid(sum).getAdapter().getCount());

        click(sum, R.id.tv_next);
        assertEquals(ComfirmMoneyActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void confirmAmountCountsTotalsSendsTheAmountAndOpensTheDetailToConfirm() {
        logIn("13800138000", "123456");
        Activity sum = sumPrice("1");
        tap(sum, 0);
        tap(sum, 1);
        click(sum, R.id.tv_next);
        Activity confirm = next();
        assertEquals("当前已选2件", text(confirm, R.id.tv_amount));
        assertEquals("200.50", text(confirm, R.id.tv_sum_price));

        View sofa = row(confirm, 0);
        assertEquals("布艺沙发 Fabric sofa", text(sofa, R.id.tv_name));
        assertTrue(!sofa.findViewById(R.id.ib_reduce).isEnabled());
        sofa.findViewById(R.id.ib_add).performClick();
        sofa.findViewById(R.id.ib_add).performClick();
        sofa.findViewById(R.id.ib_reduce).performClick();
        assertEquals("2", text(sofa, R.id.tv_count));
        assertEquals("当前已选3件", text(confirm, R.id.tv_amount));
        assertEquals("280.50", text(confirm, R.id.tv_sum_price));
        type(confirm, R.id.et_money, "20");
        type(confirm, R.id.et_note, "上门取件");
        assertEquals("300.50", text(confirm, R.id.tv_sum_price));

        click(confirm, R.id.btn_sure);
        await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        String[] kept = server.amountOf("1");
        assertEquals("300.50", kept[0]);
        assertTrue(kept[1], kept[1].contains("\"name_cn\":\"布艺沙发\"") && kept[1].contains("\"amount\":\"2\"") && kept[1].contains("\"price\":\"160.00\""));
        Activity detail = loaded(next());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_modify_price).getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.btn_sum).getVisibility());
        click(detail, R.id.btn_modify_price);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aRowShowsItsProductsCountWhenItIsBoundAgain() {
        logIn("13800138000", "123456");
        Activity sum = sumPrice("1");
        tap(sum, 0);
        click(sum, R.id.tv_next);
        Activity confirm = next();
        ListView lv = confirm.findViewById(R.id.lv_comfirm_money);
        View row = row(confirm, 0);
        row.findViewById(R.id.ib_add).performClick();
        row = lv.getAdapter().getView(1, row, lv);
        assertEquals("2", text(row, R.id.tv_count));
        assertEquals("160.00", text(row, R.id.tv_money));
        assertTrue(row.findViewById(R.id.ib_reduce).isEnabled());
    }

    @Test
    public void comingBackToConfirmAmountCountsEachProductsPieces() {
        logIn("13800138000", "123456");
        Activity sum = sumPrice("1");
        tap(sum, 0);
        click(sum, R.id.tv_next);
        Activity confirm = next();
        row(confirm, 0).findViewById(R.id.ib_add).performClick();
        row(confirm, 0).findViewById(R.id.ib_add).performClick();
        click(confirm, R.id.iv_back);
        assertTrue(confirm.isFinishing());
        tap(sum, 1);
        click(sum, R.id.tv_next);
        Activity again = next();
        assertEquals("当前已选4件", text(again, R.id.tv_amount));
    }

    @Test
    public void amountsShowTwoDecimalsAndALoneDecimalPointAddsNothing() {
        logIn("13800138000", "123456");
        Activity sum = sumPrice("1");
        ((RadioGroup) sum.findViewById(R.id.rg_tab_1)).getChildAt(1).performClick();
        await(() -> text(grid(sum).getAdapter().getView(0, null, grid(sum)), R.id.tv_name).equals("皮鞋"));
        tap(sum, 0);
        click(sum, R.id.tv_next);
        Activity confirm = next();
        View shoes = row(confirm, 0);
        assertEquals("19.99", text(shoes, R.id.tv_money));
        shoes.findViewById(R.id.ib_add).performClick();
        assertEquals("39.98", text(shoes, R.id.tv_money));
        type(confirm, R.id.et_money, ".");
        assertEquals("39.98", text(confirm, R.id.tv_sum_price));
        type(confirm, R.id.et_money, ".5");
        assertEquals("40.48", text(confirm, R.id.tv_sum_price));
    }

    @Test
    public void productsChosenForOneOrderDoNotCarryIntoTheNext() {
        logIn("13800138000", "123456");
        tap(sumPrice("1"), 0);
        Activity sum = sumPrice("2");
        click(sum, R.id.tv_next);
        Activity confirm = next();
        assertEquals("当前已选0件", text(confirm, R.id.tv_amount));
        click(confirm, R.id.btn_sure);
        assertEquals("您还没选商品哦~", toast());
        assertEquals(null, server.amountOf("2")[1]);
    }
}
