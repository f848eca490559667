// Mixes the input with the smootheded picture in inputImageTexture2: a Gaussian weight of the colour difference (sigma u_Sigma / 10) keeps flat areas smoothed and edges sharp.
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform highp vec2 u_Size;
uniform highp float u_Sigma;
void main()
{
    highp vec4 color = texture2D(inputImageTexture, textureCoordinate);
    highp vec4 smoothed = texture2D(inputImageTexture2, textureCoordinate);
    highp float d = distance(color.rgb, smoothed.rgb) * 10.0 / max(u_Sigma, 0.001);
    gl_FragColor = vec4(mix(color.rgb, smoothed.rgb, exp(-d * d)), color.a);
}
