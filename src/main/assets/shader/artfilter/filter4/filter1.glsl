// Saturation (u_Saturation, 1 = unchanged) and contrast around mid grey (u_Contrast, 1 = unchanged).
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
const highp vec3 W = vec3(0.2125, 0.7154, 0.0721);
uniform highp float u_Saturation;
uniform highp float u_Contrast;
void main()
{
    highp vec4 color = texture2D(inputImageTexture, textureCoordinate);
    highp vec3 rgb = mix(vec3(dot(color.rgb, W)), color.rgb, u_Saturation);
    gl_FragColor = vec4(clamp((rgb - 0.5) * u_Contrast + 0.5, 0.0, 1.0), color.a);
}
