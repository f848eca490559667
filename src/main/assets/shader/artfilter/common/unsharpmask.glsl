// Unsharp mask: adds u_Intensity times the difference to a (2*blur_size+1)^2 box blur where it exceeds u_Threshold.
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform highp float u_Intensity;
uniform highp float u_Threshold;
uniform int blur_size;
void main()
{
    highp vec2 texel = vec2(1.0 / 720.0);
    highp vec4 color = texture2D(inputImageTexture, textureCoordinate);
    highp vec3 blur = vec3(0.0);
    highp float count = 0.0;
    for (int x = -3; x <= 3; x++) {
        for (int y = -3; y <= 3; y++) {
            if (abs(float(x)) <= float(blur_size) && abs(float(y)) <= float(blur_size)) {
                blur += texture2D(inputImageTexture, textureCoordinate + vec2(float(x), float(y)) * texel).rgb;
                count += 1.0;
            }
        }
    }
    highp vec3 detail = color.rgb - blur / count;
    detail *= step(u_Threshold, abs(detail));
    gl_FragColor = vec4(clamp(color.rgb + detail * u_Intensity, 0.0, 1.0), color.a);
}
