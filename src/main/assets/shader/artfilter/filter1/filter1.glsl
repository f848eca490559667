// Oil base: a 3x3 median-like smoothing (mean of the neighbourhood), steps of one pixel of u_Size.
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform highp vec2 u_Size;
void main()
{
    highp vec2 texel = 1.0 / u_Size;
    highp vec4 sum = vec4(0.0);
    for (int x = -1; x <= 1; x++) {
        for (int y = -1; y <= 1; y++) {
            sum += texture2D(inputImageTexture, textureCoordinate + vec2(float(x), float(y)) * texel);
        }
    }
    gl_FragColor = sum / 9.0;
}
