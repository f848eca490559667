// Brightness: adds u_Brightness to every channel.
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
const highp vec3 W = vec3(0.2125, 0.7154, 0.0721);
uniform highp float u_Brightness;
void main()
{
    highp vec4 color = texture2D(inputImageTexture, textureCoordinate);
    gl_FragColor = vec4(clamp(color.rgb + u_Brightness, 0.0, 1.0), color.a);
}
