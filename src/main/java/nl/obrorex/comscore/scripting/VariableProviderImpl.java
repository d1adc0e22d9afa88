/*
 * Resolves "action" to the value given at construction and "platform" to "android", and passes
 * every other name to the optional child provider, returning null when there is none.
 */
package nl.obrorex.comscore.scripting;

import nl.obrorex.comscore.annotations.Nullable;

public class VariableProviderImpl implements VariableProvider {
    private final String mAction;
    private final VariableProvider mChildVariableProvider;

    public VariableProviderImpl(@Nullable String action, @Nullable VariableProvider childVariableProvider) {
        mAction = action;
        mChildVariableProvider = childVariableProvider;
    }

    @Override
    public String getVariable(String name) {
        // The two fixed names are checked first, so the child is never asked for them.
        return "action".equals(name) ?
                mAction :
                "platform".equals(name) ?
                        "android" :
                        mChildVariableProvider != null ?
                                mChildVariableProvider.getVariable(name) :
                                null;
    }
}
