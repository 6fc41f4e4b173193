package unnamed;

import java.util.List;

/**
 * A string with values put into it ("$name"): the text as written, the constant pieces between
 * the values, and the values.
 */
public class TemplateString extends Expression {
    public final String text;
    public final List<TypeName> strings;
    public final List<Expression> values;

    public TemplateString(String text, List<TypeName> strings, List<Expression> values) {
        this.text = text;
        this.strings = strings;
        this.values = values;
        setType(JavaTypes.forClass(String.class));
    }

    @Override
    public Expression copy(ExpressionCopier copier) {
        TemplateString copy = new TemplateString(text, strings, copyAll(values, copier));
        copy.copyPositionFrom(this);
        copy.copyMetadataFrom(this);
        return copy;
    }

    /** Hands each value to the emitter in turn. */
    @Override
    public void accept(Emitter emitter) {
        for (Expression value : values) {
            value.accept(emitter);
        }
    }

    @Override
    public String describe() {
        return text;
    }
}
