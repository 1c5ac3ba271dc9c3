// Blocks of |u_param1|/20 screen pixels (at least one pixel) each take the colour at their
// centre. u_param2 is texture coordinates per screen pixel (the sprite's getTextureWidth()/getWidth()).
precision mediump float;
uniform sampler2D u_texture;
uniform float u_param1;
uniform float u_param2;
varying vec2 v_texCoord;
varying vec4 v_color;

void main() {
    float block = max(1.0, abs(u_param1) * 0.05) * u_param2;
    vec2 uv = (floor(v_texCoord / block) + 0.5) * block;
    gl_FragColor = texture2D(u_texture, uv) * v_color;
}
