// Scribble fabric: multiplies the fabric texture in inputImageTexture2 into the input.
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
void main()
{
    highp vec4 base = texture2D(inputImageTexture, textureCoordinate);
    highp vec4 over = texture2D(inputImageTexture2, textureCoordinate);
    gl_FragColor = vec4(mix(base.rgb, base.rgb * over.rgb * 1.4, 0.6), base.a);
}
