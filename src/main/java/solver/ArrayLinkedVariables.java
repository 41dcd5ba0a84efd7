/*
 * Stores one solver row's nonzero coefficients as a singly linked list laid out in three parallel
 * arrays, giving each slot a variable id, a coefficient and the next slot. A value of -1 ends the
 * list, and -1 in the id array marks a freed slot. Nodes stay in ascending variable-id order.
 * Inserts reuse freed slots and double the arrays when full, and each insert registers the
 * variable with the row and raises its usage count. updateFromRow combines get, remove and
 * updateOrAdd to substitute another row's definition into this one.
 */
package solver;

import java.util.Arrays;
import solver.ArrayRow.Variables;

public class ArrayLinkedVariables implements ArrayRow.Variables {


    private final ArrayRow row;

    /**
     * updateOrAdd treats any coefficient with magnitude below 0.001 as zero: such a value is not
     * inserted, and a sum that falls inside (-0.001, 0.001) removes the entry.
     */
    private static float EPSILON = 0.001f;

    /**
     * Number of linked entries; every list walk also stops after this many steps.
     */
    int currentSize = 0;
    /**
     * Current array capacity, starting at 8 and doubled each time the arrays grow.
     */
    private int ROW_SIZE = 8;
    private SolverVariable candidate = null;
    /**
     * Parallel arrays indexed by slot: variable id (-1 for a freed slot), coefficient, and the
     * next slot in the list.
     */
    private int[] mArrayIndices = new int[ROW_SIZE];
    private int[] mArrayNextIndices = new int[ROW_SIZE];
    private float[] mArrayValues = new float[ROW_SIZE];
    /**
     * First slot of the list, or -1 when the row is empty.
     */
    private int mHead = -1;
    /**
     * While the arrays are first being filled, this is the highest slot handed out. Once
     * mDidFillOnce is set, it holds either the last slot or the slot most recently freed.
     */
    private int mLast = -1;
    private boolean mDidFillOnce = false;
    protected final Cache mCache;

    ArrayLinkedVariables(ArrayRow arrayRow, Cache cache) {
        row = arrayRow;

        mCache = cache;
    }

    /**
     * Setting a coefficient to exactly 0 removes the variable instead of storing it; otherwise an
     * existing entry is overwritten rather than summed, unlike updateOrAdd.
     */
    @Override
    public final void add(SolverVariable variable, float value) {
        if (value == 0) {
            remove(variable, true);
            return;
        }
        int current = mHead;
        // An empty list always restarts at slot 0; after clear, mLast is -1, so this step advances
        // it to 0.
        if (current == -1) {
            // first element
            mHead = 0;
            mArrayValues[mHead] = value;
            mArrayIndices[mHead] = variable.id;
            mArrayNextIndices[mHead] = -1;
            variable.usageInRowCount++;
            variable.addToRow(row);
            currentSize++;
            if (!mDidFillOnce) {
                mLast++;
                if (mLast >= mArrayIndices.length) {
                    mDidFillOnce = true;
                    mLast = mArrayIndices.length - 1;
                }
            }
            return;
        }
        int previous = -1;
        // The walk stops at currentSize as well as at -1, so a stale link cannot loop forever.
        // previous ends on the last node with a smaller id, which is the insertion point.
        for (int i = 0; current != -1 && (i < currentSize); i++) {
            if (mArrayIndices[current] ==  variable.id) {
                mArrayValues[current] = value;
                return;
            }
            if (mArrayIndices[current] < variable.id) {
                previous = current;
            }
            current = mArrayNextIndices[current];
        }
        // Slot choice: normally the slot after mLast; after a full fill, mLast itself if it was
        // freed, else nothing yet. Example: capacity 8 filled once, then slot 3 removed, so mLast
        // is 3 and mArrayIndices[3] is -1, giving slot 3.
        int availableIndice = mLast + 1;
        if (mDidFillOnce) {
            if (mArrayIndices[mLast] != -1) {
                availableIndice = mArrayIndices.length;
            } else {
                availableIndice = mLast;
            }
        }
        // A scan for a freed slot is only worth making when fewer entries than slots are live.
        if (availableIndice >= mArrayIndices.length && currentSize < mArrayIndices.length) {
            // there might be an empty place
            for (int i = 0; i < mArrayIndices.length; i++) {
                if (mArrayIndices[i] == -1) {
                    availableIndice = i;
                    break;
                }
            }
        }
        // No slot is free, so capacity doubles, e.g. from 8 to 16. The first new slot (8) is
        // taken, and fill mode resumes with mLast at 7, which the increment below moves to 8.
        if (availableIndice >= mArrayIndices.length) {
            availableIndice = mArrayIndices.length;
            ROW_SIZE *= 2;
            mDidFillOnce = false;
            mLast = availableIndice - 1;
            mArrayValues = Arrays.copyOf(mArrayValues, ROW_SIZE);
            mArrayIndices = Arrays.copyOf(mArrayIndices, ROW_SIZE);
            mArrayNextIndices = Arrays.copyOf(mArrayNextIndices,ROW_SIZE);
        }
        mArrayIndices[availableIndice] = variable.id;
        mArrayValues[availableIndice] = value;
        // Example: with ids 2 -> 5, adding 4 links it after 2, giving 2 -> 4 -> 5; adding 1 leaves
        // previous at -1 and makes it the new head.
        if (previous != -1) {
            mArrayNextIndices[availableIndice] = mArrayNextIndices[previous];
            mArrayNextIndices[previous] = availableIndice;
        } else {
            mArrayNextIndices[availableIndice] = mHead;
            mHead = availableIndice;
        }
        // Registers the variable with this row; remove lowers the count again and, when asked,
        // also drops the row link.
        variable.usageInRowCount++;
        variable.addToRow(row);
        currentSize++;
        if (!mDidFillOnce) {
            mLast++;
        }
        // Once every slot is live, later inserts leave fill mode and go through the freed-slot
        // checks above.
        if (currentSize >= mArrayIndices.length) {
            mDidFillOnce = true;
        }
        if (mLast >= mArrayIndices.length) {
            mDidFillOnce = true;
            mLast =mArrayIndices.length-1;
        }
    }

    @Override
    public int size() {
        return currentSize;
    }

    /**
     * The index counts nodes in list order, which is ascending id, not array slots. The walk costs
     * O(index) steps and returns null past the end.
     */
    @Override
    public SolverVariable getVariable(int index) {
        int current = mHead;
        for (int i = 0; current != -1 && (i < currentSize); i++) {
            if (i == index) {
                return mCache.mIndexedVariables[mArrayIndices[current]];
            }
            current = mArrayNextIndices[current];
        }
        return null;
    }

    /**
     * Detaches every listed variable from this row, then resets the list bookkeeping. Slot
     * contents stay in place and are overwritten as later inserts refill from slot 0.
     */
    @Override
    public final void clear() {
        int current = mHead;
        for (int i = 0; current != -1 && (i < currentSize); i++) {
            SolverVariable variable = mCache.mIndexedVariables[mArrayIndices[current]];
            if (variable != null) {
                variable.removeFromRow(row);
            }
            current = mArrayNextIndices[current];
        }
        mHead = -1;
        mLast = -1;
        mDidFillOnce = false;
        currentSize = 0;
    }

    /**
     * Returns the removed coefficient, or 0 when the variable is absent. The usage count drops
     * whether or not removeFromDefinition also unlinks the variable from the row.
     */
    @Override
    public final float remove(SolverVariable v, boolean removeFromDefinition) {
        if (candidate == v) {
            candidate = null;
        }
        int current = mHead;
        if (current == -1) {
            return 0;
        }
        int previous = -1;
        for (int i = 0; current != -1 && (i < currentSize); i++) {
            if (mArrayIndices[current] == v.id) {
                if (current == mHead) {
                    mHead = mArrayNextIndices[current];
                } else {
                    mArrayNextIndices[previous] = mArrayNextIndices[current];
                }
                if (removeFromDefinition) {
                    v.removeFromRow(row);
                }
                v.usageInRowCount--;
                currentSize--;
                // Marking the slot -1 lets the freed-slot scan find it; after a full fill, mLast
                // points here so the next insert reuses it directly.
                mArrayIndices[current] = -1;
                if (mDidFillOnce) {
                    mLast = current;
                }
                return mArrayValues[current];
            }
            previous = current;
            current = mArrayNextIndices[current];
        }
        return 0f;
    }

    @Override
    public boolean contains(SolverVariable variable) {
        int current = mHead;
        if (current == -1) {
            return false;
        }
        for (int i = 0; current != -1 && (i < currentSize); i++) {
            if (mArrayIndices[current] == variable.id) {
                return true;
            }
            current = mArrayNextIndices[current];
        }
        return false;
    }

    /**
     * Negates every coefficient in place, e.g. 2x - 3y becomes -2x + 3y.
     */
    @Override
    public void invert() {
        int current = mHead;
        for (int i = 0; current != -1 && (i < currentSize); i++) {
            mArrayValues[current] *= -1;
            current = mArrayNextIndices[current];
        }
    }

    /**
     * Pairs with getVariable: it uses the same list-order index and returns 0 past the end.
     */
    @Override
    public float getValueAt(int index) {
        int current = mHead;
        for (int i = 0; current != -1 && (i < currentSize); i++) {
            if (i == index) {
                return mArrayValues[current];
            }
            current = mArrayNextIndices[current];
        }
        return 0;
    }

    /**
     * Adds value to the variable's existing coefficient instead of replacing it, and inserts a new
     * entry when the variable is absent; near-zero inputs are ignored.
     */
    @Override
    public void updateOrAdd(SolverVariable variable, float value, boolean removeFromDefinition) {
        if (value > -EPSILON && value < EPSILON) {
            return;
        }
        int current = mHead;
        if (current == -1) {
            mHead = 0;
            mArrayValues[mHead] = value;
            mArrayIndices[mHead] = variable.id;
            mArrayNextIndices[mHead] = -1;
            variable.usageInRowCount++;
            variable.addToRow(row);
            currentSize++;
            if (!mDidFillOnce) {
                mLast++;
                if (mLast >= mArrayIndices.length) {
                    mDidFillOnce = true;
                    mLast = mArrayIndices.length - 1;
                }
            }
            return;
        }
        int previous = -1;
        for (int i = 0; current != -1 && (i < currentSize); i++) {
            if (mArrayIndices[current] == variable.id) {
                // Sums that land within EPSILON snap to zero and drop the entry: 0.5 plus -0.4996
                // gives 0.0004, so the variable is removed.
                float newValue = mArrayValues[current] + value;
                if (newValue > -EPSILON && newValue < EPSILON) {
                    newValue = 0;
                }
                mArrayValues[current] = newValue;
                if (newValue == 0) {
                    if (current == mHead) {
                        mHead = mArrayNextIndices[current];
                    } else {
                        mArrayNextIndices[previous] = mArrayNextIndices[current];
                    }
                    if (removeFromDefinition) {
                        variable.removeFromRow(row);
                    }
                    // Marks the slot free, as remove does, so a later insert reuses it.
                    mArrayIndices[current] = -1;
                    if (mDidFillOnce) {
                        mLast = current;
                    }
                    variable.usageInRowCount--;
                    currentSize--;
                }
                return;
            }
            if (mArrayIndices[current] < variable.id) {
                previous = current;
            }
            current = mArrayNextIndices[current];
        }
        int availableIndice = mLast + 1;
        if (mDidFillOnce) {
            if (mArrayIndices[mLast] != -1) {
                availableIndice = mArrayIndices.length;
            } else {
                availableIndice = mLast;
            }
        }
        if (availableIndice >= mArrayIndices.length && currentSize < mArrayIndices.length) {
            // there might be an empty place
            for (int i = 0; i < mArrayIndices.length; i++) {
                if (mArrayIndices[i] == -1) {
                    availableIndice = i;
                    break;
                }
            }
        }
        if (availableIndice >= mArrayIndices.length) {
            availableIndice = mArrayIndices.length;
            ROW_SIZE *= 2;
            mDidFillOnce = false;
            mLast = availableIndice - 1;
            mArrayValues = Arrays.copyOf(mArrayValues, ROW_SIZE);
            mArrayIndices = Arrays.copyOf(mArrayIndices, ROW_SIZE);
            mArrayNextIndices = Arrays.copyOf(mArrayNextIndices,ROW_SIZE);
        }
        mArrayIndices[availableIndice] = variable.id;
        mArrayValues[availableIndice] = value;
        if (previous != -1) {
            mArrayNextIndices[availableIndice] = mArrayNextIndices[previous];
            mArrayNextIndices[previous] = availableIndice;
        } else {
            mArrayNextIndices[availableIndice] = mHead;
            mHead = availableIndice;
        }
        variable.usageInRowCount++;
        variable.addToRow(row);
        currentSize++;
        if (!mDidFillOnce) {
            mLast++;
        }
        if (mLast >= mArrayIndices.length) {
            mDidFillOnce = true;
            mLast = mArrayIndices.length - 1;
        }
    }

    @Override
    public final float get(SolverVariable variable) {
        int current = mHead;
        for (int i = 0; current != -1 && (i < currentSize); i++) {
            if (mArrayIndices[current] == variable.id) {
                return mArrayValues[current];
            }
            current = mArrayNextIndices[current];
        }
        return 0f;
    }

    /**
     * Substitutes sourceRow's definition for its variable. With c the coefficient of that variable
     * here, the variable is removed and c times each source coefficient is merged in. Example: 2x,
     * where x = 3y + z, adds 6y and 2z and returns 2. When the variable is absent, c is 0 and
     * every product is ignored as below EPSILON.
     */
    @Override
    public float updateFromRow(ArrayRow sourceRow, boolean removeFromDefinition) {
        float value = get(sourceRow.variable);
        remove(sourceRow.variable, removeFromDefinition);
        Variables vars = sourceRow.variables;
        int variableCount = vars.size();
        for (int i = 0; i < variableCount; i++) {
            SolverVariable var = vars.getVariable(i);
            float amount = vars.get(var);
            updateOrAdd(var, amount * value, removeFromDefinition);
        }
        return value;
    }

    /**
     * Divides every coefficient by amount in float arithmetic, so an amount of 0 yields infinities
     * or NaN rather than an exception.
     */
    @Override
    public void divideByAmount(float amount) {
        int current = mHead;
        for (int i = 0; current != -1 && (i < currentSize); i++) {
            mArrayValues[current] /= amount;
            current = mArrayNextIndices[current];
        }
    }

    /**
     * Renders each node in list order as " -> coefficient : variable".
     */
    @Override
    public String toString()  {
        String result = "";
        int current = mHead;
        for (int i = 0; current != -1 && i < currentSize; i++) {
            result += " -> ";
            result += mArrayValues[current] + " : ";
            result += "" +mCache.mIndexedVariables[mArrayIndices[current]];
            current = mArrayNextIndices[current];
        }
        return result;
    }
}
