// Colour lookup through the 512x512 table in inputImageTexture2, then saturation, contrast and brightness.
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform highp float u_Saturation;
uniform highp float u_Contrast;
uniform highp float u_Brightness;
const highp vec3 W = vec3(0.2125, 0.7154, 0.0721);
highp vec4 lookup(highp vec4 color) {
    highp float blue = color.b * 63.0;
    highp vec2 q1 = vec2(mod(floor(blue), 8.0), floor(floor(blue) / 8.0));
    highp vec2 q2 = vec2(mod(ceil(blue), 8.0), floor(ceil(blue) / 8.0));
    highp vec2 t = 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;
    highp vec4 c1 = texture2D(inputImageTexture2, q1 * 0.125 + t);
    highp vec4 c2 = texture2D(inputImageTexture2, q2 * 0.125 + t);
    return vec4(mix(c1, c2, fract(blue)).rgb, color.a);
}
void main()
{
    highp vec4 color = lookup(texture2D(inputImageTexture, textureCoordinate));
    highp vec3 rgb = mix(vec3(dot(color.rgb, W)), color.rgb, u_Saturation);
    rgb = (rgb - 0.5) * u_Contrast + 0.5 + u_Brightness;
    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);
}
