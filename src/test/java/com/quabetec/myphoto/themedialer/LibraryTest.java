/*
 * Tests a sparse row of solver terms, an io scheduler, an item factory and a text-size fitter.
 * variables() registers variables in the shared Cache's indexed table by id, and ids() and slots()
 * read a row's term order and its backing array size for the checks. The row tests trace puts,
 * removals, summed updates, scaling, slot reuse and substitution of one row into another, checking
 * each variable's row list and usage count as they change.
 */
package com.quabetec.myphoto.themedialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.TypedValue;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quabetec.myphoto.themedialer.util.TextSizeUtils;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adapter.BindableItem;
import adapter.RecyclerAdapter;
import app.adapter2.ItemFactory;
import app.scheduler.Schedulers;
import io.reactivex.Single;
import solver.ArrayRow;
import solver.Cache;
import solver.SolverVariable;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * Shared by every row in a test; variables() fills its indexed table so each id maps to its
     * variable.
     */
    private final Cache cache = new Cache();

    /**
     * Index 0 stays null so that v[id] has the id id; ids start at 1.
     */
    private SolverVariable[] variables(int count) {
        SolverVariable[] v = new SolverVariable[count + 1];
        for (int id = 1; id <= count; id++) {
            v[id] = new SolverVariable();
            v[id].id = id;
            cache.mIndexedVariables[id] = v[id];
        }
        return v;
    }

    /**
     * Space-separated ids of the terms in iteration order, empty for an empty row.
     */
    private static String ids(ArrayRow.Variables terms) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < terms.size(); i++) {
            ids.append(terms.getVariable(i).id).append(' ');
        }
        return ids.toString().trim();
    }

    /**
     * Reads the length of the private index array, the row's capacity in slots rather than its
     * term count.
     */
    private static int slots(ArrayRow.Variables terms) throws Exception {
        Field field = terms.getClass().getDeclaredField("mArrayIndices");
        field.setAccessible(true);
        return ((int[]) field.get(terms)).length;
    }

    /**
     * Terms print and iterate by ascending id whatever the insertion order; add replaces, zero
     * removes, updateOrAdd sums and drops near-zero results.
     */
    @Test
    public void rowKeepsTermsInIdOrderAndPutsRemovesAndScales() {
        SolverVariable[] v = variables(3);
        ArrayRow row = new ArrayRow(cache);
        ArrayRow.Variables terms = row.variables;
        terms.add(v[3], 1);
        terms.add(v[1], 2);
        terms.add(v[2], 3);
        // Insertion order 3, 1, 2 prints as 1, 2, 3, so getValueAt(1) is the 3 held by v[2].
        assertEquals(" -> 2.0 : 1 -> 3.0 : 2 -> 1.0 : 3", terms.toString());
        assertEquals(3, terms.getValueAt(1), 0);
        // add puts: the value is replaced, the row counted once.
        terms.add(v[1], 5);
        assertEquals(5, terms.get(v[1]), 0);
        assertEquals(3, terms.size());
        assertEquals(1, v[1].usageInRowCount);
        assertEquals(1, v[1].rows.size());
        // A zero value removes.
        terms.add(v[2], 0);
        assertFalse(terms.contains(v[2]));
        assertTrue(v[2].rows.isEmpty());
        assertEquals(0, v[2].usageInRowCount);
        // Removing an absent variable returns 0; removing a present one returns its value, 1 for
        // v[3].
        assertEquals(0, terms.remove(v[2], true), 0);
        assertEquals(1, terms.remove(v[3], true), 0);
        assertEquals("1", ids(terms));

        // update sums; a tiny value changes nothing; a sum near zero drops the term.
        terms.updateOrAdd(v[1], 1, true);
        // 0.0005 is too small to be added, so v[2] stays out of the row.
        terms.updateOrAdd(v[2], 0.0005f, true);
        terms.updateOrAdd(v[3], 0.5f, true);
        assertEquals(6, terms.get(v[1]), 0);
        assertFalse(terms.contains(v[2]));
        // 0.5 minus 0.4996 leaves 0.0004, near enough zero that v[3] is dropped and unlinked from
        // the row.
        terms.updateOrAdd(v[3], -0.4996f, true);
        assertFalse(terms.contains(v[3]));
        assertTrue(v[3].rows.isEmpty());
        assertEquals("1", ids(terms));

        terms.add(v[2], -3);
        // Worked: v[1] at 6 and v[2] at -3 invert to -6 and 3, then halve to -3 and 1.5.
        terms.invert();
        terms.divideByAmount(2);
        assertEquals(-3, terms.get(v[1]), 0);
        assertEquals(1.5f, terms.get(v[2]), 0);
        terms.clear();
        assertEquals(0, terms.size());
        assertEquals("", terms.toString());
        assertTrue(v[1].rows.isEmpty() && v[2].rows.isEmpty());
    }

    @Test
    public void rowReusesFreedSlotsAndGrowsPastEight() throws Exception {
        SolverVariable[] v = variables(12);
        ArrayRow.Variables terms = new ArrayRow(cache).variables;
        // Added from id 8 down so the order checks cannot pass by insertion order.
        for (int id = 8; id >= 1; id--) {
            terms.add(v[id], id);
        }
        terms.remove(v[4], true);
        terms.add(v[9], 9);
        assertEquals(8, slots(terms));
        // A sum that drops a term frees its slot too.
        terms.updateOrAdd(v[9], -9, true);
        terms.add(v[9], 9);
        assertEquals(8, slots(terms));
        // With v[9] back there are eight live terms and no free slot, so v[12] as the ninth grows
        // the array.
        terms.updateOrAdd(v[12], 12, true);
        assertEquals(16, slots(terms));
        terms.add(v[10], 10);
        terms.remove(v[1], true);
        terms.updateOrAdd(v[11], 11, true);
        terms.add(v[4], 4);
        // Ids print ascending even after slots were reused out of order.
        assertEquals("2 3 4 5 6 7 8 9 10 11 12", ids(terms));
        for (int id = 2; id <= 12; id++) {
            assertEquals(id, terms.get(v[id]), 0);
        }
        terms.clear();
        // After clear, adding 5 then 3 still prints 3 first.
        terms.add(v[5], 5);
        terms.add(v[3], 3);
        assertEquals(" -> 3.0 : 3 -> 5.0 : 5", terms.toString());
    }

    /**
     * Worked: row 2·v1 + 2·v3 with the definition's terms 3·v2 − v3 becomes 6·v2 + (2 − 2)·v3, so
     * v3 drops, and the returned 2 is v1's old coefficient.
     */
    @Test
    public void updateFromRowReplacesTheDefinedVariableByItsTerms() {
        SolverVariable[] v = variables(3);
        ArrayRow row = new ArrayRow(cache);
        ArrayRow definition = new ArrayRow(cache);
        definition.variable = v[1];
        definition.variables.add(v[2], 3);
        definition.variables.add(v[3], -1);
        row.variables.add(v[1], 2);
        row.variables.add(v[3], 2);
        assertEquals(2, row.variables.updateFromRow(definition, true), 0);
        assertFalse(row.variables.contains(v[1]));
        assertFalse(v[1].rows.contains(row));
        assertEquals(6, row.variables.get(v[2]), 0);
        // 2 + 2 * -1 is zero: the term goes.
        assertFalse(row.variables.contains(v[3]));
        // v[2] now lists both rows it appears in.
        assertTrue(v[2].rows.contains(row) && v[2].rows.contains(definition));
        // A row without the defined variable is left as it was.
        assertEquals(0, row.variables.updateFromRow(definition, true), 0);
        assertEquals("2", ids(row.variables));
    }

    /**
     * Work subscribed on the io scheduler runs on a thread other than the test's, and the factory
     * builds an item for an empty adapter.
     */
    @Test
    public void schedulerRunsWorkAndFactoryMakesItems() {
        String caller = Thread.currentThread().getName();
        String worker = Single.fromCallable(() -> Thread.currentThread().getName())
                .subscribeOn(Schedulers.io()).blockingGet();
        assertNotEquals(caller, worker);

        assertNotNull(new ItemFactory().createItem(new RecyclerAdapter<BindableItem<RecyclerView.ViewHolder>>()));
    }

    /**
     * fitTextSize sizes the text to the view's width, from the given maximum down to the given
     * minimum, and leaves the view alone when it has no width.
     */
    @Test
    public void fitTextSizeShrinksWideTextDownToTheMinimumOnly() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        view.setText("0123456789012345678901234567890123456789");
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
        // Width of the text at 40 px, the base for the boxes below.
        float width = view.getPaint().measureText(view.getText().toString());
        // Width 0 (not laid out): left alone.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12);
        TextSizeUtils.fitTextSize(view, 40, 10);
        assertEquals(12, view.getTextSize(), 0);
        // Fits: back to the original size.
        view.layout(0, 0, (int) width + 10, 50);
        TextSizeUtils.fitTextSize(view, 40, 10);
        assertEquals(40, view.getTextSize(), 0);
        // Twice too wide: half the size.
        int box = (int) (width / 2);
        view.layout(0, 0, box, 50);
        TextSizeUtils.fitTextSize(view, 40, 10);
        // Size scales by box over text width: a box half as wide gives about 20 px, within 0.01.
        assertEquals(40 * box / width, view.getTextSize(), 0.01);
        // Never below the minimum.
        TextSizeUtils.fitTextSize(view, 40, 30);
        assertEquals(30, view.getTextSize(), 0);
    }
}
