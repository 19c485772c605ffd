/*
 * Stand-in for androidx.databinding's DataBindingComponent (databinding-runtime, not served by the
 * registries this build reaches): the interface generated binding adapters are reached through.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
