/*
 * Static helpers that assemble expression-tree statements and hand each one to an ExprSink. They
 * also answer small questions about types and members. Statement builders wrap ParamSignature
 * values in NodeWrapper nodes and wrap the finished expression in a StatementNode before adding
 * it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public abstract class ExprBuilders extends ExpressionBase {
    public static void addFilteredLoop(ParamSignature param, LoopDefinition loop, ExprSink sink) {
        NodeWrapper assign = new NodeWrapper(param);
        LoopExpression loopExpression = new LoopExpression(loop);
        // addNamedFunctionWrapped builds its binary statement with this same Modifier.create(100,
        // -1, -1) operator.
        BinaryExpression binExpr = new BinaryExpression(loopExpression, Modifier.create(100, -1, -1), assign);
        StatementNode statement = new StatementNode(binExpr);
        sink.addStatement(statement);
    }

    /**
     * Returns JavaTypes.DEFAULT when the condition holds, and the given type otherwise.
     */
    public static ExpressionType selectOrDefault(ExpressionType type, boolean condition) {
        return condition ? JavaTypes.DEFAULT : type;
    }

    /**
     * Counts superclass steps until reaching null or JavaTypes.OBJECT. A type whose superclass is
     * OBJECT gives 1; OBJECT itself or null gives 0.
     */
    public static int countChain(ExpressionType type) {
        int count = 0;
        while(type != null && type != JavaTypes.OBJECT){
            type = type.getSuperclass();
            count++;
        }
        return count;
    }

    /**
     * A ModifierSet, when present, decides. Otherwise bit 8 of the raw modifiers is tested, the
     * value of java.lang.reflect.Modifier.STATIC.
     */
    public static boolean isStaticMember(MemberInfo member) {
        ModifierSet modifiers = member.getModifierSet();
        if(modifiers != null) {
            return modifiers.isStatic();
        }
        return (member.getModifiers() & 8) != 0;
    }

    /**
     * Needs at least two params. The first fills a "$name" template with two empty type names, and
     * the second becomes a starred argument of a LoopCall on target.
     */
    public static void addNamedCall(ExprSink sink, Expression target, ParamSignature[] params) {
        List<TypeName> names = new ArrayList();
        names.add(new TypeName(""));
        names.add(new TypeName(""));

        List<Expression> args = new ArrayList();
        args.add(new NodeWrapper(params[0]));

        TemplateString nc = new TemplateString("$name", names, args);
        LoopCall naCall = new LoopCall(target, nc, new NodeList(new StarExpression(new NodeWrapper(params[1]))));
        StatementNode stmt = new StatementNode(naCall);
        sink.addStatement(stmt);
    }

    /**
     * Uses only params[0], in the same "$name" template, as a property reference on target.
     */
    public static void addNamedFunction(ExprSink sink, Expression target, ParamSignature[] params) {
        List<TypeName> names = new ArrayList();
        names.add(new TypeName(""));
        names.add(new TypeName(""));

        List<Expression> args = new ArrayList();
        args.add(new NodeWrapper(params[0]));

        TemplateString nc = new TemplateString("$name", names, args);
        PropertyRef naCall = new PropertyRef(target, nc);
        StatementNode stmt = new StatementNode(naCall);
        sink.addStatement(stmt);
    }

    /**
     * Builds the same property reference as addNamedFunction, then joins it with params[1] in a
     * binary expression. It needs at least two params.
     */
    public static void addNamedFunctionWrapped(ExprSink sink, Expression target, ParamSignature[] params) {
        List<TypeName> names = new ArrayList();
        names.add(new TypeName(""));
        names.add(new TypeName(""));

        List<Expression> args = new ArrayList();
        args.add(new NodeWrapper(params[0]));

        TemplateString nc = new TemplateString("$name", names, args);
        PropertyRef naCall = new PropertyRef(target, nc);

        NodeWrapper wrapper = new NodeWrapper(params[1]);
        BinaryExpression binExpr = new BinaryExpression(naCall, Modifier.create(100, -1, -1), wrapper);
        StatementNode stmt = new StatementNode(binExpr);
        sink.addStatement(stmt);
    }
}
