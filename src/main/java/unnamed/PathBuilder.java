package unnamed;

/**
 * Receives path segments as float coordinates. cubicTo takes three values, quadTo four.
 */
public interface PathBuilder {

    void cubicTo(float x1, float y1, float x2);

    void quadTo(float x1, float y1, float x2, float y2);

    void lineTo(float x, float y);

}
