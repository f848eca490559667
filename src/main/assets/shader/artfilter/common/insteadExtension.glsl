// Box blur that stands in for the extension blur: samples a 5x5 grid u_Spacing apart, scaled by u_Radius pixels of u_Size.
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform highp vec2 u_Size;
uniform highp float u_Radius;
uniform highp float u_Spacing;
void main()
{
    highp vec2 offset = max(u_Radius, 1.0) * u_Spacing / u_Size;
    highp vec4 sum = vec4(0.0);
    for (int x = -2; x <= 2; x++) {
        for (int y = -2; y <= 2; y++) {
            sum += texture2D(inputImageTexture, textureCoordinate + vec2(float(x), float(y)) * offset);
        }
    }
    gl_FragColor = sum / 25.0;
}
