package viewmodel;

import kotlin.jvm.internal.Intrinsics;

public final class MutableCreationExtras extends CreationExtras
{
    public MutableCreationExtras(CreationExtras initialExtras)
    {
        // A null initialExtras is rejected before its entries are read.
        Intrinsics.checkNotNullParameter(initialExtras, "initialExtras");
        // The new instance starts with every entry of initialExtras.
        this.a.putAll(initialExtras.a);
    }
}
