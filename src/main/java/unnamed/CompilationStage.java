package unnamed;

/**
 * The stages of compiling a script, each with the description an error report names it by.
 */
public enum CompilationStage {
    INITIALIZATION("initialization"),
    PARSING("parsing"),
    CONVERSION("conversion"),
    SEMANTIC_ANALYSIS("semantic analysis"),
    CANONICALIZATION("canonicalization"),
    INSTRUCTION_SELECTION("instruction selection"),
    CLASS_GENERATION("class generation"),
    OUTPUT("output"),
    FINALIZATION("cleanup");

    public final String description;

    CompilationStage(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
