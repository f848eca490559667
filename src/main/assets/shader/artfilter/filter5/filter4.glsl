// Paint texture: overlays the canvas texture in inputImageTexture2 on the input.
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
void main()
{
    highp vec4 base = texture2D(inputImageTexture, textureCoordinate);
    highp vec4 over = texture2D(inputImageTexture2, textureCoordinate);
    gl_FragColor = vec4(mix(base.rgb, base.rgb * over.rgb * 1.3, 0.5), base.a);
}
