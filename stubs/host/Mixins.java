// Stand-in for Mixin's runtime: applies the mod's mixins (goingnuclear.mixins.json) as their target classes load: @Inject at HEAD and static @Accessor.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;
import org.objectweb.asm.tree.*;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Mixins implements ClassFileTransformer {
    private static final String CALLBACK = "org/spongepowered/asm/mixin/injection/callback/CallbackInfo";
    /** Mixin class (internal name) by the target it changes. */
    private final Map<String, ClassNode> byTarget = new HashMap<>();
    /** Accessor interfaces (internal name) and their target. */
    private final Map<String, String> accessors = new HashMap<>();

    private Mixins() {}

    /** Reads the mixin config and installs the transformer; the targets must not be loaded yet. */
    static void install(String config) {
        Mixins m = new Mixins();
        JsonObject cfg = JsonParser.parseReader(new InputStreamReader(resource(config), StandardCharsets.UTF_8)).getAsJsonObject();
        String pkg = cfg.get("package").getAsString().replace('.', '/');
        // Only these two lists are read, so the server list of a Mixin config is skipped.
        for (String list : new String[]{"mixins", "client"})
            if (cfg.has(list)) for (JsonElement e : cfg.getAsJsonArray(list)) {
                ClassNode node = read(resource(pkg + "/" + e.getAsString() + ".class"));
                // Only the first target in @Mixin is taken, while Mixin applies the class to every
                // listed target.
                String target = ((List<?>) value(annotation(node.invisibleAnnotations, node.visibleAnnotations, "Mixin"), "value"))
                        .get(0).toString();
                target = Type.getType(target).getInternalName();
                if ((node.access & Opcodes.ACC_INTERFACE) != 0) m.accessors.put(node.name, target);
                else m.byTarget.put(target, node);
            }
        Instrumentation inst;
        try {
            // byte-buddy-agent (a run-time dependency) attaches an agent to this JVM and hands out its Instrumentation.
            inst = (Instrumentation) Class.forName("net.bytebuddy.agent.ByteBuddyAgent").getMethod("install").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot attach the agent that applies the mixins", e);
        }
        for (Class<?> c : inst.getAllLoadedClasses())
            if (m.byTarget.containsKey(c.getName().replace('.', '/')) || m.accessors.containsKey(c.getName().replace('.', '/')))
                throw new IllegalStateException("Mixin target loaded before the host started: " + c.getName());
        inst.addTransformer(m);
    }

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        try {
            if (accessors.containsKey(name)) return write(accessor(read(bytes), accessors.get(name)));
            if (byTarget.containsKey(name)) return write(inject(read(bytes), byTarget.get(name)));
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        }
        return null;
    }

    /** Each static @Accessor method reads the target's static field (named in the annotation). */
    private static ClassNode accessor(ClassNode node, String target) {
        for (MethodNode mn : node.methods) {
            // Every @Accessor body becomes a read of a static field, so the instance getters and
            // setters that Mixin can generate are not made.
            AnnotationNode a = annotation(mn.invisibleAnnotations, mn.visibleAnnotations, "Accessor");
            if (a == null) continue;
            Type ret = Type.getReturnType(mn.desc);
            mn.instructions.clear();
            mn.tryCatchBlocks.clear();
            mn.localVariables = null;
            mn.instructions.add(new LdcInsnNode(Type.getObjectType(target)));
            mn.instructions.add(new LdcInsnNode(value(a, "value")));
            mn.instructions.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "host/Mixins", "getStatic",
                    "(Ljava/lang/Class;Ljava/lang/String;)Ljava/lang/Object;", false));
            mn.instructions.add(new TypeInsnNode(Opcodes.CHECKCAST, ret.getInternalName()));
            mn.instructions.add(new InsnNode(Opcodes.ARETURN));
        }
        return node;
    }

    /** Copies each @Inject handler into the target and calls it first thing in the method it names. */
    private static ClassNode inject(ClassNode target, ClassNode mixin) {
        ClassNode copy = new ClassNode();
        mixin.accept(new ClassRemapper(copy, new SimpleRemapper(mixin.name, target.name)));
        for (MethodNode handler : copy.methods) {
            AnnotationNode a = annotation(handler.invisibleAnnotations, handler.visibleAnnotations, "Inject");
            if (a == null) continue;
            // Only the first name in method is used, while Mixin injects into each method listed.
            String method = ((List<?>) value(a, "method")).get(0).toString();
            String at = (String) value((AnnotationNode) ((List<?>) value(a, "at")).get(0), "value");
            if (!"HEAD".equals(at)) throw new IllegalStateException("Only @At(\"HEAD\") is applied: " + handler.name);
            target.methods.add(handler);
            for (MethodNode mn : new ArrayList<>(target.methods)) {
                if (!mn.name.equals(method)) continue;
                InsnList call = new InsnList();
                call.add(new VarInsnNode(Opcodes.ALOAD, 0));
                int slot = 1;
                for (Type t : Type.getArgumentTypes(mn.desc)) {
                    call.add(new VarInsnNode(t.getOpcode(Opcodes.ILOAD), slot));
                    slot += t.getSize();
                }
                call.add(new TypeInsnNode(Opcodes.NEW, CALLBACK));
                call.add(new InsnNode(Opcodes.DUP));
                call.add(new LdcInsnNode(method));
                // The callback is always built with cancellable false, and nothing checks it after
                // the handler returns. So cancel() cannot end the method early as it can in Mixin.
                call.add(new InsnNode(Opcodes.ICONST_0));
                call.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, CALLBACK, "<init>", "(Ljava/lang/String;Z)V", false));
                // The handler is called with INVOKESPECIAL on this, whereas Mixin calls a static
                // handler statically.
                call.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, target.name, handler.name, handler.desc, false));
                mn.instructions.insert(call);
            }
        }
        return target;
    }

    /** What a generated accessor calls: the static field's value. */
    public static Object getStatic(Class<?> owner, String field) throws ReflectiveOperationException {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    private static AnnotationNode annotation(List<AnnotationNode> invisible, List<AnnotationNode> visible, String simpleName) {
        for (List<AnnotationNode> list : java.util.Arrays.asList(invisible, visible))
            if (list != null) for (AnnotationNode a : list) if (a.desc.endsWith("/" + simpleName + ";")) return a;
        return null;
    }

    private static Object value(AnnotationNode a, String key) {
        for (int i = 0; a != null && a.values != null && i < a.values.size(); i += 2)
            if (a.values.get(i).equals(key)) return a.values.get(i + 1);
        return null;
    }

    private static InputStream resource(String path) {
        InputStream in = Mixins.class.getClassLoader().getResourceAsStream(path);
        if (in == null) throw new IllegalStateException("Not on the class path: " + path);
        return in;
    }

    private static ClassNode read(InputStream in) {
        try (in) {
            return read(in.readAllBytes());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ClassNode read(byte[] bytes) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, 0);
        return node;
    }

    private static byte[] write(ClassNode node) {
        ClassWriter w = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        node.accept(w);
        return w.toByteArray();
    }
}
