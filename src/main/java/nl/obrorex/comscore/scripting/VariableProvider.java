package nl.obrorex.comscore.scripting;

/**
 * Supplies the values of the [name] placeholders in comScore labels.
 */
public interface VariableProvider {
    /**
     * @return the value, or null when the variable is unknown
     */
    String getVariable(String name);
}
