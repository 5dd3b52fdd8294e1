package stubs;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL11;

/**
 * Stands in for OpenGL ES 1.1 (GL11), which the host does not have. It draws nothing, hands out
 * fresh names from glGenBuffers and glGenTextures, and does nothing or returns zero for every
 * other call.
 */
public final class StubGL11 {

  private StubGL11() {}

  /** A new GL context with its own names, counting from 1. */
  public static GL11 create() {
    AtomicInteger names = new AtomicInteger();
    return (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] {GL11.class},
        (proxy, m, args) -> {
          switch (m.getName()) {
            case "glGenBuffers":
            case "glGenTextures":
              for (int i = 0; i < (Integer) args[0]; i++) {
                ((int[]) args[1])[(Integer) args[2] + i] = names.incrementAndGet();
              }
              return null;
            case "equals": return proxy == args[0];
            case "hashCode": return System.identityHashCode(proxy);
            case "toString": return "StubGL11";
            default:
              Class<?> r = m.getReturnType();
              return r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : null;
          }
        });
  }
}
