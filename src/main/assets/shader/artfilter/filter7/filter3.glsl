// Glow: brightens the parts lighter than u_Threshold by u_Intensity.
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
const highp vec3 W = vec3(0.2125, 0.7154, 0.0721);
uniform highp float u_Intensity;
uniform highp float u_Threshold;
void main()
{
    highp vec4 color = texture2D(inputImageTexture, textureCoordinate);
    highp float glow = max(dot(color.rgb, W) - u_Threshold, 0.0) * u_Intensity;
    gl_FragColor = vec4(clamp(color.rgb + glow, 0.0, 1.0), color.a);
}
