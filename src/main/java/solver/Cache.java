package solver;

/**
 * The solver's variables, indexed by their id.
 */
public class Cache {

    public SolverVariable[] mIndexedVariables = new SolverVariable[32];
}
