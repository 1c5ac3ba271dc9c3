// A diagonal band of light crossing the sprite; u_time (0..1) moves it through one period.
precision mediump float;
uniform sampler2D u_texture;
uniform float u_time;
varying vec2 v_texCoord;
varying vec4 v_color;
varying vec2 v_pixPos;

void main() {
    vec4 c = texture2D(u_texture, v_texCoord) * v_color;
    float wave = 0.5 + 0.5 * sin((v_pixPos.x + v_pixPos.y) * 0.01 - u_time * 6.2831853);
    c.rgb = min(c.rgb + c.a * 0.6 * wave * wave * wave, vec3(1.0));
    gl_FragColor = c;
}
