package solver;

/**
 * A row of the solver: the variable it defines and its terms.
 */
public class ArrayRow {

    public SolverVariable variable = null;
    public Variables variables;

    public ArrayRow(Cache cache) {
        variables = new ArrayLinkedVariables(this, cache);
    }

    /**
     * The terms of a row, each a variable with its coefficient.
     */
    public interface Variables {

        void add(SolverVariable variable, float value);

        int size();

        SolverVariable getVariable(int index);

        void clear();

        float remove(SolverVariable variable, boolean removeFromDefinition);

        boolean contains(SolverVariable variable);

        void invert();

        float getValueAt(int index);

        void updateOrAdd(SolverVariable variable, float value, boolean removeFromDefinition);

        float get(SolverVariable variable);

        float updateFromRow(ArrayRow definition, boolean removeFromDefinition);

        void divideByAmount(float amount);
    }
}
