// Texture blend: multiplies the input by the second texture.
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
void main()
{
    highp vec4 base = texture2D(inputImageTexture, textureCoordinate);
    highp vec4 over = texture2D(inputImageTexture2, textureCoordinate);
    gl_FragColor = vec4(base.rgb * over.rgb, base.a);
}
