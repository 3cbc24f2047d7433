#ifdef GL_ES
precision mediump float;
#endif

varying vec4 v_color;
varying vec2 v_texCoords;

uniform sampler2D u_texture;
// x: wave phase in radians, y: wave amplitude in texture units
uniform vec2 waveData;

void main()
{
    vec2 uv = v_texCoords;
    uv.x += sin(uv.y * 6.2832 + waveData.x) * waveData.y;
    uv.y += cos(uv.x * 6.2832 + waveData.x) * waveData.y;
    gl_FragColor = v_color * texture2D(u_texture, uv);
}
