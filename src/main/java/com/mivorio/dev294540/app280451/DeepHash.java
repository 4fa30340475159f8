/*
 * Hashes a value so that arrays, including nested and primitive ones, are hashed element by
 * element by content instead of by identity.
 */
package com.mivorio.dev294540.app280451;

import java.lang.reflect.Array;

public final class DeepHash
{
	public static int combineHash(int seed, Object data)
	{
		if (data == null)
		{
			return 37 * seed;
		}
		
        if (data.getClass().isArray())
        {
        	int length = Array.getLength(data);
            for (int i = 0; i < length; i++)
            {
                Object element = Array.get(data, i);
                seed = combineHash(seed, element);
            }
        }
        else
        {
            // Example: seed 1 with the Integer 5 gives 37 * 1 + 5 = 42; a null element gives 37 *
            // seed instead.
            seed = 37 * seed + data.hashCode();
        }
		
		return seed;
	}
}
