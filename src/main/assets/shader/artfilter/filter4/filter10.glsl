// Blend: soft light of the second input over the first.
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
void main()
{
    highp vec4 base = texture2D(inputImageTexture, textureCoordinate);
    highp vec4 over = texture2D(inputImageTexture2, textureCoordinate);
    gl_FragColor = vec4((1.0 - 2.0 * over.rgb) * base.rgb * base.rgb + 2.0 * over.rgb * base.rgb, base.a);
}
