package f2;

import java.util.HashMap;

import x1.f_2;

@Deprecated
public final class c_2 implements f_2 {
    /**
     * Mutable map exposed directly; callers share and modify this one instance.
     */
    public final HashMap<String, Object> a = new HashMap<>();
}
