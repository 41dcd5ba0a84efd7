package solver;

import java.util.ArrayList;

/**
 * A variable of the solver. It keeps the rows it is used in, each once.
 */
public class SolverVariable {

    public int id = -1;
    public int usageInRowCount = 0;
    public final ArrayList<ArrayRow> rows = new ArrayList<>();

    public final void addToRow(ArrayRow row) {
        if (!rows.contains(row)) {
            rows.add(row);
        }
    }

    public final void removeFromRow(ArrayRow row) {
        rows.remove(row);
    }

    @Override
    public String toString() {
        return "" + id;
    }
}
