// Size-aware pass: a fine canvas weave, one cell per 4 pixels of u_Size, darkening the picture slightly.
varying highp vec2 textureCoordinate;
uniform sampler2D inputImageTexture;
uniform highp vec2 u_Size;
void main()
{
    highp vec4 color = texture2D(inputImageTexture, textureCoordinate);
    highp vec2 cell = fract(textureCoordinate * u_Size / 4.0);
    highp float weave = 0.94 + 0.06 * abs(cell.x - cell.y);
    gl_FragColor = vec4(color.rgb * weave, color.a);
}
