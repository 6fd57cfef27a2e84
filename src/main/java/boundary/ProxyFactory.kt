package boundary

import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil
import java.lang.reflect.InvocationHandler

object ProxyFactory {
    /** A proxy of the boundary interface [type] over the provider's raw [handler]. */
    @JvmStatic
    fun <T : Any> castTo(type: Class<T>, handler: InvocationHandler?): T =
        BoundaryInterfaceReflectionUtil.castToSuppLibClass(type, handler)!!
}
