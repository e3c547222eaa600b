package viewmodel;

import androidx.lifecycle.A_2;

import functional.Mapper;

/**
 * A {@link Class} together with the initializer function for it.
 */

public final class ViewModelInitializer
{
    public final Class clazz;
    public final Mapper initializer;

    public ViewModelInitializer(Class clazz)
    {
        // Every instance gets the same initializer, A_2.d, whatever clazz is.
        Mapper factory = A_2.d;
        this.clazz = clazz;
        this.initializer = factory;
    }
}
