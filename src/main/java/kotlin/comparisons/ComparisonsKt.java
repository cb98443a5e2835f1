/*
 * Static entry points that pass each call, with its arguments unchanged, to
 * ComparisonsKt__ComparisonsKt and return that result.
 */
package kotlin.comparisons;

import java.util.Comparator;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public final class ComparisonsKt extends ComparisonsKt___ComparisonsKt {
    @NotNull
    public static <T> Comparator<T> b(@NotNull Function1<? super T, ? extends Comparable<?>>... selectors) {
        return ComparisonsKt__ComparisonsKt.b(selectors);
    }

    /**
     * Both arguments are passed through as given; any null handling is left to the delegate.
     */
    public static <T extends Comparable<?>> int c(T first, T second) {
        return ComparisonsKt__ComparisonsKt.c(first, second);
    }

    @NotNull
    public static <T extends Comparable<? super T>> Comparator<T> e() {
        return ComparisonsKt__ComparisonsKt.e();
    }
}
