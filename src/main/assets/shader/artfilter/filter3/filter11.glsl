// Paper tone: colour lookup through the paper table in inputImageTexture2.
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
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
    gl_FragColor = lookup(texture2D(inputImageTexture, textureCoordinate));
}
