// Saturation (u_Saturation, 0 = grey, 1 = unchanged).
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
const highp vec3 W = vec3(0.2125, 0.7154, 0.0721);
uniform highp float u_Saturation;
void main()
{
    highp vec4 color = texture2D(inputImageTexture, textureCoordinate);
    gl_FragColor = vec4(mix(vec3(dot(color.rgb, W)), color.rgb, u_Saturation), color.a);
}
