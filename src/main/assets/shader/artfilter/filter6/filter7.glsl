// Pop-art overlay: the style image in inputImageTexture2 coloured by the input's brightness (shifted by u_Brightness).
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
const highp vec3 W = vec3(0.2125, 0.7154, 0.0721);
uniform sampler2D inputImageTexture2;
uniform highp float u_Brightness;
void main()
{
    highp vec4 color = texture2D(inputImageTexture, textureCoordinate);
    highp vec4 style = texture2D(inputImageTexture2, textureCoordinate);
    highp float l = clamp(dot(color.rgb, W) + u_Brightness, 0.0, 1.0);
    gl_FragColor = vec4(mix(style.rgb * l, vec3(l), 0.3), color.a);
}
